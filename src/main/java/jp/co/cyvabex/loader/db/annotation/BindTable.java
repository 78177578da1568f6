package jp.co.cyvabex.loader.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <pre>
 * テーブルアノテーション。
 * 取り込んだデータ情報と対応付けられたテーブル情報を保持するアノテーション。
 * 取り込むデータごとに対応するテーブルが異なるため、クラス単位で指定される
 * </pre>
 *
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface BindTable {

    /** テーブル名 */
    String value();
}
