package com.zalsato.regexjava;

import java.util.regex.Pattern;

/**
 * Thin wrapper over java.util.regex.Pattern. Patterns use Java named groups, (?<name>...).
 */
public class PatternMakbul {

    static final String NAME_SEP = "Zz9";
    private final Pattern pattern;

    private PatternMakbul(Pattern pattern) {
        this.pattern = pattern;
    }

    public static PatternMakbul compile(String regex) {
        // Java group names take letters and digits only, while the app's names also use "_"
        // (jml_bulan, stand_meter, jth_tempo): each "_" in a name becomes NAME_SEP, here and in
        // MatcherMakbul.group.
        String before;
        do {
            before = regex;
            regex = before.replaceAll("(\\(\\?<|\\\\k<)([a-zA-Z][a-zA-Z0-9]*)_", "$1$2" + NAME_SEP);
        } while (!regex.equals(before));
        return new PatternMakbul(Pattern.compile(regex));
    }

    public MatcherMakbul matcher(String input) {
        return new MatcherMakbul(pattern.matcher(input));
    }
}
