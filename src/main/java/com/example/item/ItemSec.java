/*
 * Pairs integer section ids with display names and builds fixed lists of those pairs for different
 * screens. Each list method returns a new ArrayList of new ItemSec objects on every call, so
 * callers may change the result freely. The three lists differ only in whether the All and Shorts
 * entries are included.
 */
package com.example.item;

import java.util.ArrayList;

public class ItemSec {

    public static final int ID_ALL = 0;
    public static final int ID_INDIAN = 1;
    public static final int ID_ENGLISH = 2;
    public static final int ID_ANIM = 3;
    public static final int ID_SHORTS = 4;

    public static final String ALL = "All";
    public static final String INDIAN = "Indian";
    public static final String ENGLISH = "English";
    public static final String ANIM = "Anime";
    public static final String SHORTS = "Shorts";

    /**
     * Package-private and set only in the constructor; there are no setters, so an instance keeps
     * its id and name.
     */
    int secId;
    String secName;

    public ItemSec(int secId, String secName) {
        this.secId = secId;
        this.secName = secName;
    }

    public int getSecId() {
        return secId;
    }

    public String getSecName() {
        return secName;
    }

    /**
     * Has Shorts but no All; listOfSecCategory has All but no Shorts, and listOfSecFilter has
     * neither.
     */
    public static ArrayList<ItemSec> listOfSec() {
        ArrayList<ItemSec> arrayList = new ArrayList<>();
        arrayList.add(new ItemSec(ID_INDIAN, INDIAN));
        arrayList.add(new ItemSec(ID_ENGLISH, ENGLISH));
        arrayList.add(new ItemSec(ID_ANIM, ANIM));
        arrayList.add(new ItemSec(ID_SHORTS, SHORTS));
        return arrayList;
    }

    public static ArrayList<ItemSec> listOfSecCategory() {
        ArrayList<ItemSec> arrayList = new ArrayList<>();
        arrayList.add(new ItemSec(ID_ALL, ALL));
        arrayList.add(new ItemSec(ID_INDIAN, INDIAN));
        arrayList.add(new ItemSec(ID_ENGLISH, ENGLISH));
        arrayList.add(new ItemSec(ID_ANIM, ANIM));
        return arrayList;
    }

    public static ArrayList<ItemSec> listOfSecFilter() {
        ArrayList<ItemSec> arrayList = new ArrayList<>();
        arrayList.add(new ItemSec(ID_INDIAN, INDIAN));
        arrayList.add(new ItemSec(ID_ENGLISH, ENGLISH));
        arrayList.add(new ItemSec(ID_ANIM, ANIM));
        return arrayList;
    }


}
