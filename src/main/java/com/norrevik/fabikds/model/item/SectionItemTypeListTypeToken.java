/*
 * Captures List<DmSectionItemType> as a runtime Type, the same list shape that
 * DmSectionItemType.saveSections writes as JSON.
 */
package com.norrevik.fabikds.model.item;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class SectionItemTypeListTypeToken extends TypeToken<List<DmSectionItemType>> {
}
