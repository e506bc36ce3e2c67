package com.zalsato.regexjava;

import java.util.regex.Matcher;

/**
 * Thin wrapper over java.util.regex.Matcher. group(name) throws IllegalArgumentException when the
 * pattern has no group of that name, and returns null when the group took no part in the match.
 */
public class MatcherMakbul {

    private final Matcher matcher;

    MatcherMakbul(Matcher matcher) {
        this.matcher = matcher;
    }

    public boolean find() {
        return matcher.find();
    }

    public String group(String name) {
        return matcher.group(name.replace("_", PatternMakbul.NAME_SEP));
    }
}
