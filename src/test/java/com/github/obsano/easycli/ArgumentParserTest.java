/*
 * Checks ArgumentParser.parse against a POJO that declares an option of each primitive type,
 * boolean flags and three positional parameters. One test fills every field from a full command
 * line. One checks which values remain when arguments are missing or null. One maps each malformed
 * command line to the exact ArgumentParserException message it must raise.
 */
package com.github.obsano.easycli;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ArgumentParserTest {

    /**
     * The options with a defaultValue (ratio, scale, level, color) are never passed in the first
     * test, so it checks that each default string is converted to the field's own type.
     */
    public static class Args {
        @Option(shortName = 'n', longName = "name")
        String name;
        @Option(longName = "count")
        int count;
        @Option(shortName = 's')
        long size;
        @Option(shortName = 'c')
        char letter;
        @Option(longName = "ratio", defaultValue = "0.5")
        double ratio;
        @Option(longName = "scale", defaultValue = "1.5")
        float scale;
        @Option(longName = "level", defaultValue = "7")
        short level;
        @Option(longName = "color", defaultValue = "true")
        boolean color;
        @Option(shortName = 'v')
        boolean verbose;
        @Option(shortName = 'q')
        boolean quiet;
        @Option(longName = "debug")
        boolean debug;
        @Parameter(position = 1, required = true)
        String input;
        /**
         * This parameter has no defaultValue, so its initializer "initial" is what remains when
         * position 2 is absent.
         */
        @Parameter(position = 2)
        String output = "initial";
        @Parameter(position = 3, defaultValue = "fast")
        String mode;
    }

    /**
     * With no no-argument constructor, parse cannot create an instance; the last failure case
     * relies on this.
     */
    public static class NoDefaultConstructor {
        public NoDefaultConstructor(final String value) {
        }
    }

    @Test
    void fillsOptionsFlagsParametersAndDefaults() {
        Args args = ArgumentParser.parse(Args.class, new String[] {
            "--name=a=b", "--count", "-5", "-s", "9000000000", "-c=x", "-vq", "--debug", "in.txt", "out.txt"});
        assertAll(
            () -> assertEquals("a=b", args.name),
            () -> assertEquals(-5, args.count),
            () -> assertEquals(9000000000L, args.size),
            () -> assertEquals('x', args.letter),
            () -> assertEquals(0.5, args.ratio),
            () -> assertEquals(1.5f, args.scale),
            () -> assertEquals(7, args.level),
            () -> assertTrue(args.color),
            () -> assertTrue(args.verbose),
            () -> assertTrue(args.quiet),
            () -> assertTrue(args.debug),
            () -> assertEquals("in.txt", args.input),
            () -> assertEquals("out.txt", args.output),
            () -> assertEquals("fast", args.mode));
    }

    @Test
    void emptyDefaultAndNullArgsKeepInitializers() {
        // Only the required input is given, so output keeps its initializer.
        Args args = ArgumentParser.parse(Args.class, new String[] {"in"});
        assertEquals("initial", args.output);

        // A null array is accepted. color stays false though its default is "true", mode stays
        // null though its default is "fast", and the missing required input is not reported.
        Args empty = ArgumentParser.parse(Args.class, null);
        assertFalse(empty.color);
        assertNull(empty.mode);
    }

    @Test
    void refusesBadCommandLines() {
        // A repeated option or flag is reported as an invalid option, and an option given last has
        // no value. Grouped flags reject non-booleans and '='. An option after a positional fails,
        // and a fourth positional has no field. A two-character char value fails, the int case
        // carries the number parser's text, and the failed constructor lookup surfaces as an
        // unknown error.
        assertAll(
            () -> assertFails("Invalid option - nope", Args.class, "--nope", "in"),
            () -> assertFails("Invalid option - count", Args.class, "--count=1", "--count=2", "in"),
            () -> assertFails("Invalid option - vv", Args.class, "-vv", "in"),
            () -> assertFails("Argument parsing failed. Missing value for argument - name", Args.class, "--name"),
            () -> assertFails("Argument parsing failed. Missing value for argument - s", Args.class, "-s"),
            () -> assertFails("Only boolean options can be combined together. Invalid option 's'", Args.class, "-vs", "1"),
            () -> assertFails("'vq' cannot be combined with '='. Split them into individual options", Args.class, "-vq=1"),
            () -> assertFails("Options should be defined before arguments", Args.class, "in", "-v"),
            () -> assertFails("No parameter defined for position 4", Args.class, "a", "b", "c", "d"),
            () -> assertFails("Missing required parameter - input", Args.class, "-v"),
            () -> assertFails("Invalid option value - xy", Args.class, "-c", "xy", "in"),
            () -> assertFails("Invalid option value - For input string: \"x\"", Args.class, "--count", "x", "in"),
            () -> assertFails("Unknown error - " + NoDefaultConstructor.class.getName() + ".<init>()",
                    NoDefaultConstructor.class, "x"));
    }

    /**
     * The trailing strings become the argument array, and the message must match exactly.
     */
    private static void assertFails(final String message, final Class<?> argClass, final String... args) {
        ArgumentParserException e = assertThrows(ArgumentParserException.class, () -> ArgumentParser.parse(argClass, args));
        assertEquals(message, e.getMessage());
    }
}
