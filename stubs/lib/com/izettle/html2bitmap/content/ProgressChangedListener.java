// Stand-in for com.izettle.html2bitmap.content.ProgressChangedListener (html2bitmap is not served).
package com.izettle.html2bitmap.content;

public interface ProgressChangedListener {
    void progressChanged();
}
