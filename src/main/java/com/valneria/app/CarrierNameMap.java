/*
 * Fixed lookup from numeric code strings to carrier display names, filled once in the constructor.
 * Several codes share one name, and an unlisted code gives null from get.
 */
package com.valneria.app;

import java.util.HashMap;

class CarrierNameMap extends HashMap<String, String> {

    final AppController controller;

    CarrierNameMap(AppController controller) {
        this.controller = controller;
        put("45201", "Mobifone");
        put("45202", "Vinaphone");
        put("45203", "S-Fone");
        put("45204", "Viettel");
        put("45205", "Vietnamobile");
        put("45206", "Viettel");
        put("45207", "GMobile");
        put("45208", "Viettel");
    }
}
