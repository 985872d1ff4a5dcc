// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage): in-memory, for this project's tests and runs.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    public UploadTask putBytes(byte[] bytes) {
        return upload(new ByteArrayInputStream(bytes));
    }

    /** Reads a file: uri directly and any other uri through the default FirebaseApp's content resolver. */
    public UploadTask putFile(Uri uri) {
        try {
            return upload("file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri));
        } catch (Exception e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    /**
     * Gives the object's temp file as a file: uri, not the https download url that Firebase
     * Storage returns.
     */
    public Task<Uri> getDownloadUrl() {
        File file = object();
        return file == null ? Tasks.<Uri>forException(notFound()) : Tasks.forResult(Uri.fromFile(file));
    }

    /**
     * maxDownloadSizeBytes is ignored and the whole object is returned, unlike Firebase Storage,
     * which fails the task when the object exceeds that limit.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = object();
        if (file == null) {
            return Tasks.forException(notFound());
        }
        try {
            return Tasks.forResult(readAll(new FileInputStream(file)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> delete() {
        File file;
        synchronized (storage) {
            file = storage.objects.remove(path);
        }
        if (file == null) {
            return Tasks.forException(notFound());
        }
        file.delete();
        return Tasks.forResult(null);
    }

    private UploadTask upload(InputStream in) {
        try {
            byte[] bytes = readAll(in);
            synchronized (storage) {
                File file = storage.objects.get(path);
                if (file == null) {
                    file = File.createTempFile("storage", "-" + path.substring(path.lastIndexOf('/') + 1));
                    file.deleteOnExit();
                }
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
                storage.objects.put(path, file);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    private File object() {
        synchronized (storage) {
            return storage.objects.get(path);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * A plain FirebaseException here; Firebase Storage fails with a StorageException whose error
     * code marks the object as not found.
     */
    private static FirebaseException notFound() {
        return new FirebaseException("Object does not exist at location.");
    }
}
