package com.github.obsano.easycli;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @see ArgumentParser
 * Option - Annotation for fields which needs to be declared as console options
 *
 */
@Inherited
@Documented
@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Option {
    /**
     * The '\0' default marks an option with no short name. Matching is by exact char.
     */
    char shortName() default '\0';

    /**
     * Compared with the text after "--" and before any '='.
     */
    String longName() default "";

    String desc() default "";

    /**
     * Empty means no default, and the field keeps its initializer.
     */
    String defaultValue() default "";
}
