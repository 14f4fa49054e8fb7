package com.amigold.fundapter.extractors;

import android.view.View;

/**
 * A {@link StringExtractor} gives fundapter the ability to extract a string value from an object.
 *
 * @param <T> Type of objects to extract string value from
 */
public interface StringExtractor<T> {
    /**
     * Get the string value extracted from an object
     *
     * @param item Object of type {@code T}
     * @param view View
     */
    String getStringValue(T item, View view, int position);
}
