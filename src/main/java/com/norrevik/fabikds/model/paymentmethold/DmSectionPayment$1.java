/*
 * Gson TypeToken capturing List<Object>, so a JSON array deserializes into a generic list.
 */
package com.norrevik.fabikds.model.paymentmethold;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class DmSectionPayment$1
extends TypeToken<List<Object>> {
    DmSectionPayment$1() {
    }
}
