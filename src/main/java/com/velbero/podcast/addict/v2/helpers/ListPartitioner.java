package com.velbero.podcast.addict.v2.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits lists into batches
 */
public class ListPartitioner {

    /**
     * Cuts the list into consecutive batches of at most batchSize items, in the original order.
     * Each batch is a copy, so changing the source list afterwards leaves the batches alone. A null
     * or empty list gives no batch.
     */
    public static <T> List<List<T>> partition(List<T> list, int batchSize) {
        List<List<T>> batches = new ArrayList<>();
        if (list != null && batchSize > 0) {
            for (int i = 0; i < list.size(); i += batchSize) {
                batches.add(new ArrayList<>(list.subList(i, Math.min(i + batchSize, list.size()))));
            }
        }
        return batches;
    }
}
