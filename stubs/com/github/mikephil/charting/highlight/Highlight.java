// Stand-in for MPAndroidChart's Highlight: the selected point (the project's code reads none of it).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
