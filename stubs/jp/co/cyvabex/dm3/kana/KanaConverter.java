package jp.co.cyvabex.dm3.kana;

/**
 * スタンドイン：メーカーの外部ライブラリ（パッケージ jp.co.cyvabex.dm3）のクラスの代わりに置く小さな実装。
 * どのレジストリからも入手できないため、このプロジェクトが呼ぶメンバーだけを持つ。
 */
public class KanaConverter {

	/**
	 * 全ての文字が全角か判定する。
	 * 半角文字（ASCII と半角カタカナ U+FF61～U+FF9F）が１文字でもあれば false。
	 *
	 * @param value 判定対象文字列
	 * @return true:全て全角 false:半角文字を含む
	 */
	public static boolean isAllZenkaku(String value) {
		for (int n = 0; n < value.length(); n++) {
			char c = value.charAt(n);
			if (c <= 0x7F || (c >= 0xFF61 && c <= 0xFF9F)) {
				return false;
			}
		}
		return true;
	}
}
