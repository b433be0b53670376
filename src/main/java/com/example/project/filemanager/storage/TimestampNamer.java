package com.example.project.filemanager.storage;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimestampNamer {
    /**
     * Adds a timestamp suffix to fileName.
     *
     * @param fileName The file name to be suffixed.
     * @return Alternative fileName
     */
    public static String addTimestampSuffix(String fileName) {
        StringBuilder builder = new StringBuilder();
        String suffix, baseName;
        // Only the last dot splits, so "a.tar.gz" keeps base "a.tar" and extension ".gz".
        int extensionIndex = fileName.lastIndexOf('.');

        // If the name has an extension, set it aside.
        if (extensionIndex != -1) {
            baseName = fileName.subSequence(0, extensionIndex).toString();
        }
        else {
            baseName = fileName;
        }

        // Remove a preexisting timestamp suffix:
        // if the name ends in "_" followed by digits, cut the name at its last "_"
        Pattern timestampPattern = Pattern.compile("_\\d+$");
        Matcher patternMatcher = timestampPattern.matcher(baseName);
        if (patternMatcher.find()) {
            int index = baseName.lastIndexOf("_");
            if (index != -1) {
                baseName = baseName.subSequence(0, index).toString();
            }
        }

        suffix = "_" + (new Date().getTime());

        // "photo.jpg" becomes "photo_1700000000000.jpg". Two calls in the same millisecond give
        // the same name.
        builder.append(baseName).append(suffix).append(extensionIndex != -1 ? fileName.substring(extensionIndex) : "");

        return builder.toString();
    }
}
