/*
 * Creates and converts per-list data kept as strings: totals as JSON arrays of PayloadTotal
 * through one shared Jackson ObjectMapper, and option flags as dash-joined strings.
 */
package com.meltenia.mycampervan.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltenia.mycampervan.model.PayloadTotal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListTools {
    public static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Loops 0 to MAX_LISTS inclusive, so 12 entries, each with weight "1.0" and quantity "1".
     */
    public static List<PayloadTotal> createNewTotalList() {
        List<PayloadTotal> newTotalList = new ArrayList<>();
        for (int i = 0; i <= C.MAX_LISTS; i++)
            newTotalList.add(new PayloadTotal(C.EMPTY_WEIGHT, C.EMPTY_QUANTITY));

        return newTotalList;
    }

    public static String generateNewTotalListJson() {
        try {
            return mapper.writeValueAsString(createNewTotalList());
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String totalListToString(List<PayloadTotal> totalList) {
        try {
            return mapper.writeValueAsString(totalList);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns null, not an empty list, when the text is not valid JSON for a PayloadTotal list, so
     * callers must check.
     */
    public static List<PayloadTotal> stringToTotalList(String totalList) {
        try {
            TypeReference<List<PayloadTotal>> typeRef = new TypeReference<List<PayloadTotal>>() {
            };
            return mapper.readValue(totalList, typeRef);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * String.split drops trailing empty parts: "0-1" gives ["0", "1"], "" gives [""].
     * Arrays.asList makes the result fixed-size, so add and remove throw.
     */
    public static List<String> splitOptionsList(String options) {
        return Arrays.asList(options.split("-"));
    }

    /**
     * Inverse of splitOptionsList: ["0", "1"] gives "0-1", with no dash after the last entry;
     * options must not contain "-" to survive the round trip.
     */
    public static String optionsListToString(List<String> optionList) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String option : optionList) {
            sb.append(option);
            if (++i < optionList.size())
                sb.append("-");
        }
        return sb.toString();
    }

    public static List<String> generateNewOptionsList() {
        List<String> newOptionsList = new ArrayList<>();

        for (int i = 0; i <= C.MAX_LISTS; i++)
            newOptionsList.add(C.STATUS_ENABLE);

        return newOptionsList;
    }
}
