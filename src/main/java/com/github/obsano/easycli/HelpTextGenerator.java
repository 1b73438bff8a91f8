package com.github.obsano.easycli;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * HelpTextGenerator - builds help text for a POJO class from its annotated fields
 *
 */
class HelpTextGenerator {

    /**
     * Generate help text listing the options and the parameters of the given POJO class.
     *
     * @param argClass POJO class
     * @return help text, one line per option and per parameter
     */
    static String generateHelpText(final Class<?> argClass) {
        List<String> lines = new ArrayList<>();
        List<Field> parameterFields = new ArrayList<>();
        // Fields are split as parse() does: a field carrying both annotations is an option.
        for (Field field : argClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(Option.class)) {
                Option option = field.getAnnotation(Option.class);
                String names = option.shortName() != '\0' ? ArgumentParser.SHORT_OPTION_PREFIX + option.shortName() : "";
                if (!option.longName().isEmpty()) {
                    names += (names.isEmpty() ? "" : ", ") + ArgumentParser.LONG_OPTION_PREFIX + option.longName();
                }
                if (lines.isEmpty()) {
                    lines.add("Options:");
                }
                lines.add(line(names, option.desc(), option.defaultValue()));
            } else if (field.isAnnotationPresent(Parameter.class)) {
                parameterFields.add(field);
            }
        }
        if (!parameterFields.isEmpty()) {
            lines.add("Parameters:");
            // Listed in the order parse() fills them
            parameterFields.sort(Comparator.comparingInt(f -> f.getAnnotation(Parameter.class).position()));
            for (Field field : parameterFields) {
                Parameter parameter = field.getAnnotation(Parameter.class);
                lines.add(line(field.getName(), parameter.required() ? "(required)" : "", parameter.defaultValue()));
            }
        }
        return String.join(System.lineSeparator(), lines);
    }

    /**
     * Format one help line.
     *
     * @param name         option names or parameter name
     * @param text         description, may be empty
     * @param defaultValue default value, empty means none
     * @return the formatted line
     */
    private static String line(final String name, final String text, final String defaultValue) {
        String details = defaultValue.isEmpty() ? text : (text + " (default: " + defaultValue + ")").trim();
        // Padding is left off a line with nothing after the name
        return details.isEmpty() ? "  " + name : String.format("  %-24s %s", name, details);
    }
}
