package calbevan;

// 重写部分TextUtils的方法
public final class TextUtils2 {

    /**
     * 判断字符串是否为空
     *
     * @param text 带判断的字符串
     */
    public static boolean isEmpty(CharSequence text) {
        // null counts as empty. Whitespace is not trimmed, so " " is not empty.
        return text == null || text.length() == 0;
    }
}
