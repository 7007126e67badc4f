package com.norrevik.fabikds.model.sale;

import java.io.Serializable;

/**
 * Extra sale payload carried under "extra_sale" in a Sale; nothing in the app reads its content.
 */
public class SaleExtra implements Serializable {
}
