/*
 * Gson TypeToken capturing List<DmPdaWrapKds>, so a JSON array deserializes into wrapper objects.
 */
package com.norrevik.fabikds.model.pda;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class DmPdaWrapKds$1
extends TypeToken<List<DmPdaWrapKds>> {
    DmPdaWrapKds$1() {
    }
}
