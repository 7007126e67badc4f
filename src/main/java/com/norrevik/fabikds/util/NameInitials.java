/*
 * Builds lower-case initials from a name's space-separated words after passing them through
 * AppUtils.normalizeText.
 */
package com.norrevik.fabikds.util;

public class NameInitials {
    public static String abbreviate(String fullName)
    {
        String initials="";
        if(fullName==null||fullName.equals("")) return "";

        // Splitting on single spaces yields empty tokens for repeated spaces, which the length
        // check skips, so "Ab  Cd" gives "AC" before normalizing.
        String toks[]=fullName.split(" ");
        for(int i=0;i<toks.length;i++)
        {
            String tok=toks[i];
            if(tok.length()>0) initials+=tok.substring(0,1);
        }

        initials= AppUtils.normalizeText(initials);
        return initials.toLowerCase();
    }
}
