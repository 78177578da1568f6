/*
 * Runs fourteen validators once on a passing value and once on a failing value, all writing to one
 * message list, then checks the exact messages in call order. A second test checks that null and
 * empty values pass the format checks but fail the required check.
 */
package jp.co.cyvabex.loader.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Each validator's pass and fail, and its message from error.properties.
 */
public class ValidationTest {

    private static final MessageLevel E = MessageLevel.ERROR;

    @Test
    public void passAndFailWithMessages() {
        List<MessageInfo> errs = new ArrayList<>();
        String[] members = {"A", "B"};

        assertTrue(NullOrEmptyCheckValidation.validate("x", "項目", errs, E));
        assertFalse(NullOrEmptyCheckValidation.validate("", "項目", errs, E));
        assertTrue(EmailValidation.validate("a.b@example.com", "メール", errs, E));
        assertFalse(EmailValidation.validate("a(b)@example.com", "メール", errs, E));
        // あ takes 3 bytes in UTF-8, so an exact byte length of 3 passes and 2 fails.
        assertTrue(LengthBytesValidation.validate("あ", 3, "UTF-8", "名", errs, E));
        assertFalse(LengthBytesValidation.validate("あ", 2, "UTF-8", "名", errs, E));
        assertTrue(ValidDateValidation.validate("2024/02/29", "yyyy/MM/dd", "日付", errs, E));
        // Only a leap year has a 29th of February, so a strict parse must reject this one.
        assertFalse(ValidDateValidation.validate("2023/02/29", "yyyy/MM/dd", "日付", errs, E));
        assertTrue(ArrayMemberValidation.validate("A", members, "区分", errs, E));
        assertFalse(ArrayMemberValidation.validate("C", members, "区分", errs, E));
        assertTrue(ZenkakuOnlyValidation.validate("全角カナ", "名", errs, E));
        assertFalse(ZenkakuOnlyValidation.validate("ｶﾅ", "名", errs, E));
        assertTrue(NumberValidation.validate("-1.5", "数", errs, E));
        // A sign and a decimal point are accepted, but a thousands separator is not.
        assertFalse(NumberValidation.validate("1,000", "数", errs, E));
        assertTrue(AlphabetOnlyValidation.validate("AbC", "英", errs, E));
        assertFalse(AlphabetOnlyValidation.validate("Ab1", "英", errs, E));
        assertTrue(AlphanumericOnlyValidation.validate("Ab1", "英数", errs, E));
        assertFalse(AlphanumericOnlyValidation.validate("Ab-1", "英数", errs, E));
        assertTrue(LengthValidation.validate("abc", 3, "長", errs, E));
        // LengthValidation checks an exact length, so a shorter value fails too.
        assertFalse(LengthValidation.validate("ab", 3, "長", errs, E));
        assertTrue(MaxLengthBytesValidation.validate("あい", 6, "UTF-8", "長", errs, E));
        // あい is 6 UTF-8 bytes, over the limit of 5, and this call passes WARN instead of ERROR.
        assertFalse(MaxLengthBytesValidation.validate("あい", 5, "UTF-8", "長", errs, MessageLevel.WARN));
        assertTrue(MaxLengthValidation.validate("abc", 3, "長", errs, E));
        assertFalse(MaxLengthValidation.validate("abcd", 3, "長", errs, E));
        assertTrue(MinLengthBytesValidation.validate("あ", 3, "UTF-8", "長", errs, E));
        // Bytes are counted, so one kana meets a minimum of 3 while two ASCII letters do not.
        assertFalse(MinLengthBytesValidation.validate("ab", 3, "UTF-8", "長", errs, E));
        assertTrue(MinLengthValidation.validate("abc", 3, "長", errs, E));
        assertFalse(MinLengthValidation.validate("ab", 3, "長", errs, E));

        // Only failing calls add a message. Each message is the label plus a fixed phrase and,
        // except for the required check, the input value in full-width parentheses.
        assertEquals(List.of(
                "項目は必須項目です。",
                "メールはメールアドレスの形式ではありません。（入力値：a(b)@example.com）",
                "名は2バイトで入力してください。（入力値：あ）",
                "日付はyyyy/MM/dd形式の正しい日付ではありません。（入力値：2023/02/29）",
                "区分は指定できない値です。（入力値：C）",
                "名は全角文字で入力してください。（入力値：ｶﾅ）",
                "数は数値で入力してください。（入力値：1,000）",
                "英は英字で入力してください。（入力値：Ab1）",
                "英数は英数字で入力してください。（入力値：Ab-1）",
                "長は3文字で入力してください。（入力値：ab）",
                "長は5バイト以内で入力してください。（入力値：あい）",
                "長は3文字以内で入力してください。（入力値：abcd）",
                "長は3バイト以上で入力してください。（入力値：ab）",
                "長は3文字以上で入力してください。（入力値：ab）"),
                errs.stream().map(MessageInfo::getMessage).toList());
        // Index 10 is the eleventh failure, the MaxLengthBytes call, which shows that the level
        // passed in is kept.
        assertEquals(MessageLevel.WARN, errs.get(10).getLevel());
    }

    @Test
    public void emptyValuesPassExceptRequired() {
        for (Object value : new Object[]{null, ""}) {
            // The one-argument forms take no label or list and only return the result.
            assertTrue(EmailValidation.validate(value));
            assertTrue(ValidDateValidation.validate(value, "yyyyMMdd"));
            assertTrue(ZenkakuOnlyValidation.validate(value));
            assertTrue(NumberValidation.validate(value));
            assertFalse(NullOrEmptyCheckValidation.validate(value));
        }
        // Mixing in the ASCII letter a makes the value fail.
        assertFalse(ZenkakuOnlyValidation.validate("全角a"));
    }
}
