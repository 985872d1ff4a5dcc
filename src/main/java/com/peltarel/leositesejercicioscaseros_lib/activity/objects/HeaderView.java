package com.peltarel.leositesejercicioscaseros_lib.activity.objects;

/**
 * Header item of a RecyclerAdapter list: a title and a description shown in header_recycler.
 */
public class HeaderView {

    private String title;
    private String description;

    public HeaderView(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
