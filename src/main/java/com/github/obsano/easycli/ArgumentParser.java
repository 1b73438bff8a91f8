package com.github.obsano.easycli;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * ArgumentParser - parser for using POJO as input for command line application
 *
 */
public class ArgumentParser {
    static final String LONG_OPTION_PREFIX = "--";
    static final String SHORT_OPTION_PREFIX = "-";
    /**
     * Set by every parse() call, even one that later throws; printHelp() with no argument reads
     * whatever class was stored last.
     */
    private static Class<?> lastProcessedClass;

    /**
     * Print Help text for last invoked <code>parse()</code>
     */
    public static void printHelp() {
        System.out.println(HelpTextGenerator.generateHelpText(lastProcessedClass));
    }

    /**
     * Print help text for the specified non-null POJO class
     *
     * @param argClass POJO class
     */
    public static void printHelp(final Class<?> argClass) {
        System.out.println(HelpTextGenerator.generateHelpText(argClass));
    }

    /**
     * Generic method to accept POJO as input and does the job of argument
     * parsing and injecting data into the annotated POJO fields.
     *
     * @param argClass POJO class
     * @param args     program arguments
     * @param <T>      type of the POJO class
     * @return Instance of populated POJO based on program arguments
     * @throws ArgumentParserException
     */
    public static <T> T parse(final Class<T> argClass, final String[] args) {
        // Stored before instantiation so help can still be printed for this class after a failed
        // parse.
        lastProcessedClass = argClass;
        try {
            // Create new instance of the POJO class
            T obj = argClass.getConstructor().newInstance();

            // Return new instance in case args is null
            if (args == null) {
                // On this path neither defaultValue nor required is applied, so fields keep only
                // their initializers.
                return obj;
            }

            // Get Options and its corresponding field mapping
            Map<Option, Field> optionFieldMap = new HashMap<>();

            // Get Parameter and its corresponding field mapping
            Map<Parameter, Field> parameterFieldMap = new HashMap<>();

            // Loop through field of given POJO class
            for (Field field : argClass.getDeclaredFields()) {
                // Set field accessible since fields are private
                field.setAccessible(true);

                // A field carrying both annotations is treated only as an option because of the
                // else-if.
                if (field.isAnnotationPresent(Option.class)) {
                    // Collect POJO field which has option annotation
                    Option argumentDef = field.getAnnotation(Option.class);
                    optionFieldMap.put(argumentDef, field);
                } else if (field.isAnnotationPresent(Parameter.class)) {
                    // Collect POJO field which has parameter annotation
                    Parameter parameter = field.getAnnotation(Parameter.class);
                    parameterFieldMap.put(parameter, field);
                }
            }

            // Reassigned before every use, either from the text after '=' or from the next token.
            String argValue = null;
            int paramCount = 0;
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                // The long prefix must be tested first, since "--x" also starts with "-".
                if (arg.startsWith(LONG_OPTION_PREFIX)) {
                    String optionStr;
                    // Splits at the first '=': "--out=a=b" gives name "out" and value "a=b".
                    if (arg.contains("=")) {
                        // Get option value from input
                        int indexEquals = arg.indexOf('=');
                        argValue = arg.substring(indexEquals + 1);
                        // Option name before '='
                        optionStr = arg.substring(2, indexEquals);
                    } else {
                        // Option name without value
                        optionStr = arg.substring(2);
                    }
                    // Each used option is removed from the map afterwards, so giving the same
                    // option twice fails here as invalid.
                    Map.Entry<Option, Field> optionFieldEntry =
                            optionFieldMap.entrySet().stream()
                                    .filter(e -> e.getKey().longName().equals(optionStr))
                                    .findFirst()
                                    .orElseThrow(() -> new ArgumentParserException("Invalid option - " + optionStr));
                    Field field = optionFieldEntry.getValue();
                    // Only primitive boolean matches; such a flag is set true and any "=value" is
                    // ignored.
                    if (field.getType().isAssignableFrom(boolean.class)) {
                        // Set boolean to TRUE if long option type is boolean
                        field.setBoolean(obj, true);
                    } else {
                        // If no value is given with '=' then value for the option will be next token in the input
                        if (!arg.contains("=")) {
                            assertTrue(i + 1 < args.length, "Argument parsing failed. Missing value for argument - " + optionStr);
                            // The next token is taken as-is, so "--n -5" sets -5 and that token is
                            // not parsed as an option.
                            argValue = args[++i];
                        }
                        // Set value corresponding POJO field
                        setFieldValue(obj, field, argValue);
                    }
                    // Remove from map for which value is populated
                    optionFieldMap.remove(optionFieldEntry.getKey());
                } else if (arg.startsWith(SHORT_OPTION_PREFIX)) {
                    String optionStr;
                    // Only one letter may carry '=': "-o=x" is accepted, "-ab=x" is rejected.
                    if (arg.contains("=")) {
                        // Get option value from input
                        int indexEquals = arg.indexOf('=');
                        argValue = arg.substring(indexEquals + 1);
                        optionStr = arg.substring(1, indexEquals);
                        assertTrue(optionStr.length() == 1, "'" + optionStr + "' cannot be combined with '='. Split them into individual options");
                    } else {
                        // A bare "-" leaves this empty, so the loop below does nothing and the
                        // token is skipped.
                        optionStr = arg.substring(1);
                    }
                    // Check if option is short option or combination of multiple short options (only boolean type)
                    boolean isSingleShortOption = optionStr.length() == 1;
                    // Each letter is looked up on its own: "-vq" sets two boolean options.
                    for (int j = 0; j < optionStr.length(); j++) {
                        char option = optionStr.charAt(j);
                        Map.Entry<Option, Field> optionFieldEntry =
                                optionFieldMap.entrySet().stream()
                                        .filter(e -> e.getKey().shortName() == option)
                                        .findFirst()
                                        .orElseThrow(() -> new ArgumentParserException("Invalid option - " + optionStr));
                        Field field = optionFieldEntry.getValue();
                        // A non-boolean option is allowed only as the sole letter, since it
                        // consumes a value.
                        assertTrue(isSingleShortOption || field.getType().isAssignableFrom(boolean.class),
                                "Only boolean options can be combined together. Invalid option '" + option + "'");
                        if (field.getType().isAssignableFrom(boolean.class)) {
                            // Set boolean to TRUE if short option type is boolean
                            field.setBoolean(obj, true);
                        } else {
                            if (!arg.contains("=")) {
                                assertTrue(i + 1 < args.length, "Argument parsing failed. Missing value for argument - " + optionStr);
                                argValue = args[++i];
                            }
                            // Set value corresponding POJO field
                            setFieldValue(obj, field, argValue);
                        }
                        // Remove from map for which value is populated
                        optionFieldMap.remove(optionFieldEntry.getKey());
                    }
                } else {
                    // Verify options needs to be processed first before parameters
                    assertTrue(verifyOptionsCompleted(args, i), "Options should be defined before arguments");
                    // Positions are 1-based: the first bare token fills position 1.
                    paramCount = paramCount + 1;
                    int paramPosition = paramCount;
                    // Get Parameter based on position
                    Map.Entry<Parameter, Field> parameterFieldEntry =
                            parameterFieldMap.entrySet().stream()
                                    .filter(e -> e.getKey().position() == paramPosition)
                                    .findFirst()
                                    .orElseThrow(() -> new ArgumentParserException("No parameter defined for position " + paramPosition));
                    // Set parameter value to the corresponding POJO field
                    setFieldValue(obj, parameterFieldEntry.getValue(), arg);
                    // Removal leaves only the unsupplied parameters for the required and default
                    // checks below.
                    parameterFieldMap.remove(parameterFieldEntry.getKey());
                }
            }

            // Check for missing options with default values and populate accordingly
            for (Map.Entry<Option, Field> optionFieldEntry : optionFieldMap.entrySet()) {
                Option option = optionFieldEntry.getKey();
                Field field = optionFieldEntry.getValue();
                String defaultValue = option.defaultValue();
                // An empty default means none, so the field keeps its initializer.
                if (!defaultValue.isEmpty()) {
                    // Set value corresponding POJO field
                    setFieldValue(obj, field, option.defaultValue());
                }
            }

            // Check for missing parameter with default values and populate accordingly
            for (Map.Entry<Parameter, Field> parameterFieldEntry : parameterFieldMap.entrySet()) {
                Parameter parameter = parameterFieldEntry.getKey();
                Field field = parameterFieldEntry.getValue();
                // Only parameters not supplied on the command line reach this check.
                if (parameter.required()) {
                    throw new ArgumentParserException("Missing required parameter - " + field.getName());
                }
                // Check for default values
                String defaultValue = parameter.defaultValue();
                if (!defaultValue.isEmpty()) {
                    setFieldValue(obj, field, parameter.defaultValue());
                }
            }
            return obj;
        } catch (InstantiationException | IllegalAccessException
                | InvocationTargetException | NoSuchMethodException e) {
            // Covers reflection failures, such as a missing public no-arg constructor.
            throw new ArgumentParserException("Unknown error - " + e.getMessage());
        } catch (NumberFormatException e) {
            // A number field given text that does not parse
            throw new ArgumentParserException("Invalid option value - " + e.getMessage());
        }
    }

    /**
     * Utility method to verify options needs to be given first then parameter.
     *
     * @param args       program arguments
     * @param startIndex index of program arguments from which verification to be started
     * @return true when no option follows args[startIndex] else false
     */
    private static boolean verifyOptionsCompleted(final String[] args, final int startIndex) {
        // Starts after startIndex. The "-" test also matches "--", and a later value such as "-5"
        // makes this return false.
        for (int i = startIndex + 1; i < args.length; i++) {
            if (args[i].startsWith(SHORT_OPTION_PREFIX)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Generic method to set value of field.
     *
     * @param obj      instance of POJO
     * @param field    field of POJO
     * @param argValue field value
     * @param <T>      POJO class type
     * @throws IllegalAccessException
     */
    private static <T> void setFieldValue(final T obj, final Field field, final String argValue) throws IllegalAccessException {
        // Also matches Object or CharSequence fields, which receive the String. Types matched by
        // no branch are left unchanged.
        if (field.getType().isAssignableFrom(String.class)) {
            field.set(obj, argValue);
        } else if (field.getType().isAssignableFrom(long.class)) {
            field.setLong(obj, Long.parseLong(argValue));
        } else if (field.getType().isAssignableFrom(int.class)) {
            field.setInt(obj, Integer.parseInt(argValue));
        } else if (field.getType().isAssignableFrom(boolean.class)) {
            // Any text other than "true", ignoring case, gives false.
            field.setBoolean(obj, Boolean.parseBoolean(argValue));
        } else if (field.getType().isAssignableFrom(char.class)) {
            // A char value must be exactly one character, e.g. "x".
            assertTrue(argValue.length() == 1, "Invalid option value - " + argValue);
            field.setChar(obj, argValue.charAt(0));
        } else if (field.getType().isAssignableFrom(double.class)) {
            field.setDouble(obj, Double.parseDouble(argValue));
        } else if (field.getType().isAssignableFrom(float.class)) {
            field.setFloat(obj, Float.parseFloat(argValue));
        } else if (field.getType().isAssignableFrom(short.class)) {
            field.setShort(obj, Short.parseShort(argValue));
        }
    }

    /**
     * Custom assertion
     *
     * @param b            assertion value
     * @param errorMessage error message
     */
    private static void assertTrue(final boolean b, final String errorMessage) {
        // Unchecked, so the failure leaves parse() without wrapping.
        if (!b) {
            throw new ArgumentParserException(errorMessage);
        }
    }
}
