/*
 * Captures the generic type List<String> for Gson and keeps a reference to the DmWrapCustomize it
 * was made for.
 */
package com.norrevik.fabikds.model.customization;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListTypeToken extends TypeToken<List<String>> {
    final DmWrapCustomize group;
    StringListTypeToken(DmWrapCustomize group) {
        super();
        this.group = group;
    }
}
