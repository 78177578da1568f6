package jp.co.cyvabex.loader.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * フィールドアノテーション。
 * 取り込んだフィールド値に対応するDBカラム名を保持するアノテーション。
 * フィールドごとに一つ付与される。
 * </pre>
 *
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface BindField {

    /** DBカラム名 */
    String value();
}
