package com.github.obsano.easycli;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @see ArgumentParser
 * Parameter - Annotation for fields which needs to be filled from positional console arguments
 *
 */
@Inherited
@Documented
@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Parameter {
    /**
     * 1-based position: the first argument that is not an option fills position 1.
     */
    int position();

    /**
     * A required parameter missing from the command line makes parse() fail.
     */
    boolean required() default false;

    /**
     * Empty means no default, and the field keeps its initializer.
     */
    String defaultValue() default "";
}
