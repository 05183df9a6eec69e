// Stand-in for litesuits ORM (com.litesuits.orm), not served by the registry: marks the key field
// of a stored class and how its value is assigned.
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
    AssignType value();

    enum AssignType {
        BY_MYSELF,
        AUTO_INCREMENT
    }
}
