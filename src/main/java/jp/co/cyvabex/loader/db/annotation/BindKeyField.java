package jp.co.cyvabex.loader.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * キーフィールドアノテーション。
 * 取り込んだフィールド値に対応するDBカラム名を制約情報として保持するアノテーション。
 * フィールドごとの任意に指定できる。
 * </pre>
 *
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface BindKeyField {

    /** DBカラム名 */
    String value() default "";
}
