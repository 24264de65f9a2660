/*
 * The asset is parsed once under the class lock and the result is kept in a static field, so later
 * calls return the same list. A parents slot holds the latest node seen at each level, so each
 * line is attached to the most recent line one level up. On a read error the error is logged, and
 * whatever was parsed so far is cached and returned.
 */
package oms.mmc.xiuxingzhe.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.Logger;

/**
 * Country / province / city tree read from the asset file "address.txt". Each line is
 * "code name"; its indent (two spaces per level) gives the type: 0 country, 1 province, 2 city.
 */
public class AddressUtil {

    private static final String ASSET = "address.txt";
    private static List<Address> cache;

    public static synchronized List<Address> getAddresses(Context context) {
        if (cache != null) {
            return cache;
        }
        List<Address> roots = new ArrayList<Address>();
        Address[] parents = new Address[3];
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String text = line.trim();
                if (text.length() == 0 || text.startsWith("#")) {
                    continue;
                }
                int indent = 0;
                // Spaces are counted on the raw line, before trimming, because the indent carries
                // the level.
                while (indent < line.length() && line.charAt(indent) == ' ') {
                    indent++;
                }
                // Odd or deep indents round down and are capped at 2. For example, 3 spaces give
                // type 1, and 4 or 6 spaces give type 2.
                int type = Math.min(indent / 2, 2);
                // Each line needs a space between code and name. Without one, indexOf returns -1
                // and substring throws, which the IOException catch does not handle.
                int space = text.indexOf(' ');
                // The name is everything after the first space, trimmed, so a name may contain
                // spaces.
                Address address = new Address(type, text.substring(0, space), text.substring(space + 1).trim());
                if (type == 0) {
                    roots.add(address);
                } else if (parents[type - 1] != null) {
                    parents[type - 1].child.add(address);
                }
                // Deeper slots are not cleared, but the next deeper line always follows its own
                // new parent, so it attaches correctly.
                parents[type] = address;
            }
        } catch (IOException e) {
            Logger.d("address data: " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        cache = roots;
        return roots;
    }

    public static class Address implements Serializable {

        private static final long serialVersionUID = 1L;

        private final int type;
        private final String code;
        private final String name;
        private final ArrayList<Address> child = new ArrayList<Address>();

        public Address(int type, String code, String name) {
            this.type = type;
            this.code = code;
            this.name = name;
        }

        /**
         * Returns the live list, so changes by callers reach the cached tree.
         */
        public List<Address> getChild() {
            return child;
        }

        /** 0 country, 1 province, 2 city */
        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
}
