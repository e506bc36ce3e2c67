package com.zalsato.regexjava;

import java.util.regex.Pattern;

/**
 * Thin wrapper over java.util.regex.Pattern. Patterns use Java named groups, (?<name>...).
 */
public class PatternMakbul {

    private final Pattern pattern;

    private PatternMakbul(Pattern pattern) {
        this.pattern = pattern;
    }

    public static PatternMakbul compile(String regex) {
        return new PatternMakbul(Pattern.compile(regex));
    }

    public MatcherMakbul matcher(String input) {
        return new MatcherMakbul(pattern.matcher(input));
    }
}
