/*
 * Orders LocusPersonLists by their isChar string: "@" sorts first, "#" sorts last, and all other
 * keys fall between in natural string order.
 */
package cn.telvobex.feoa.location.auto;

import cn.telvobex.feoa.location.model.LocusPersonLists;

import java.util.Comparator;

public class LocusPersonComparator implements Comparator {
    @Override
    public int compare(Object low, Object high) {
        return compareByIsChar((LocusPersonLists) low, (LocusPersonLists) high);
    }

    public int compareByIsChar(LocusPersonLists o1, LocusPersonLists o2) {
        if (o1.getIsChar().equals(o2.getIsChar())) {
            return 0;
        } else if (o1.getIsChar().equals("@") || o2.getIsChar().equals("#")) {
            return -1;
        } else if (o1.getIsChar().equals("#") || o2.getIsChar().equals("@")) {
            return 1;
        } else {
            return o1.getIsChar().compareTo(o2.getIsChar());
        }
    }
}
