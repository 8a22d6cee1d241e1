/*
 * Reports a category page load's start, then its status, code, message and categories.
 */
package app.music.interfaces;

import java.util.ArrayList;

import app.music.model.Category;

public interface CategoryLoadListener {
    void onStart();

    void onLoaded(String status, String code, String msg, ArrayList<Category> categories);
}
