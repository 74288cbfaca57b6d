/*
 * Maps message keys to user-facing text in one of five languages, chosen by a single language code
 * that this object holds for the whole process. Callers set the code with setLanguage and later
 * fetch text with getMessage. getMessage picks one of five fixed tables by exact string match and
 * reads the key through lookup. Every caller shares the setting until the next setLanguage call.
 * An unrecognised code falls back to simplified Chinese, and a missing key yields an empty string
 * rather than an error.
 */
package calbevan

object Localizer {
    /**
     * Starts as "zh-CN", so getMessage returns simplified Chinese text before any setLanguage
     * call; it is the only mutable state in this object.
     */
    private var language: String = "zh-CN"

    /**
     * Each of the five tables holds the same 24 keys; a key added to only one table yields an
     * empty string in the other languages, because lookup never falls back to another table. This
     * table also serves every unrecognised language code.
     */
    private val simplifiedChineseMessages = hashMapOf(
        "KEY_OF_LOGIN_FAIL" to "登录失败",
        "KEY_OF_GET_PLAYER_ID_FAIL" to "获取玩家ID失败",
        "KEY_OF_LOGIN_REFUSE" to "登录被拒绝",
        "KEY_OF_NO_AD_CACHE" to "暂无广告缓存,请稍后再试",
        "KEY_OF_PAY_CANCEL" to "支付取消",
        "KEY_OF_PAY_FAIL" to "支付失败",
        "KEY_OF_CONNECT_GOOGLE_FAIL" to "连接谷歌服务器失败",
        "KEY_OF_FAIL" to "失败",
        "KEY_OF_GET_ORDER_FAIL" to "下单失败",
        "KEY_OF_USER_ID_NULL" to "用户id为空",
        "KEY_OF_ORDER_ID_NULL" to "订单号为空",
        "KEY_OF_CALL_PAY_FAIL" to "支付调起失败",
        "KEY_OF_NOT_GET_GOOD_DATA" to "未获取到商品信息",
        "KEY_OF_PAY_SUCCESS" to "支付成功",
        "KEY_OF_SEND_GOOD_FAIL" to "发货失败",
        "KEY_OF_OPEN_AND_RETRY" to "请打开重试～",
        "KEY_OF_GOOD_LIST_NULL" to "商品列表为空",
        "KEY_OF_QUERY_GOOD_FAIL" to "查询商品失败",
        "KEY_OF_BUY_MORE" to "请勿频繁购买",
        "KEY_OF_HAD_BUY_CURRENT_GOOD" to "当前商品已购买",
        "KEY_OF_HAD_SKIP_AD" to "已为您跳过广告",
        "KEY_OF_CLICK_EXIT" to "再按一次退出程序",
        "KEY_OF_CLICK_SURE" to "确定",
        "KEY_OF_CLICK_FEEDBACK" to "感谢反馈"
    )

    /**
     * Selected only by the code "jp" in getMessage; "ja" takes the fallback branch instead.
     */
    private val japaneseMessages = hashMapOf(
        "KEY_OF_LOGIN_FAIL" to "ログインに失敗しました",
        "KEY_OF_GET_PLAYER_ID_FAIL" to "プレイヤーIDの取得に失敗しました",
        "KEY_OF_LOGIN_REFUSE" to "ログインが拒否されました",
        "KEY_OF_NO_AD_CACHE" to "まだ広告がありません。後でもう一度お試しください",
        "KEY_OF_PAY_CANCEL" to "支払いをキャンセルしました",
        "KEY_OF_PAY_FAIL" to "支払いに失敗しました",
        "KEY_OF_CONNECT_GOOGLE_FAIL" to "Googleサーバーに接続できませんでした",
        "KEY_OF_FAIL" to "失敗",
        "KEY_OF_GET_ORDER_FAIL" to "注文に失敗しました",
        "KEY_OF_USER_ID_NULL" to "ユーザーIDが空です",
        "KEY_OF_ORDER_ID_NULL" to "注文番号が空です",
        "KEY_OF_CALL_PAY_FAIL" to "支払いの使用に失敗しました",
        "KEY_OF_NOT_GET_GOOD_DATA" to "商品情報が取得できません",
        "KEY_OF_PAY_SUCCESS" to "支払い完了",
        "KEY_OF_SEND_GOOD_FAIL" to "配信に失敗しました",
        "KEY_OF_OPEN_AND_RETRY" to "もう一度お試しください",
        "KEY_OF_GOOD_LIST_NULL" to "商品リストが空です",
        "KEY_OF_QUERY_GOOD_FAIL" to "商品クエリに失敗しました",
        "KEY_OF_BUY_MORE" to "頻繁に買わないでください",
        "KEY_OF_HAD_BUY_CURRENT_GOOD" to "現在の商品は購入済みです",
        "KEY_OF_HAD_SKIP_AD" to "広告はスキップされました",
        "KEY_OF_CLICK_EXIT" to "もう一度押すとプログラムを終了します",
        "KEY_OF_CLICK_SURE" to "確認",
        "KEY_OF_CLICK_FEEDBACK" to "フィードバックをお寄せいただきありがとうございます"
    )
    /**
     * Selected only by "zh-TW"; its keys match the simplified table one for one.
     */
    private val traditionalChineseMessages = hashMapOf(
        "KEY_OF_LOGIN_FAIL" to "登錄失敗",
        "KEY_OF_GET_PLAYER_ID_FAIL" to "獲取玩家ID失敗",
        "KEY_OF_LOGIN_REFUSE" to "登錄被拒絕",
        "KEY_OF_NO_AD_CACHE" to "暫無廣告緩存，請稍後再試",
        "KEY_OF_PAY_CANCEL" to "支付取消",
        "KEY_OF_PAY_FAIL" to "支付失敗",
        "KEY_OF_CONNECT_GOOGLE_FAIL" to "連接谷歌服務器失敗",
        "KEY_OF_FAIL" to "失敗",
        "KEY_OF_GET_ORDER_FAIL" to "下單失敗",
        "KEY_OF_USER_ID_NULL" to "用戶id為空",
        "KEY_OF_ORDER_ID_NULL" to "訂單號為空",
        "KEY_OF_CALL_PAY_FAIL" to "支付調起失敗",
        "KEY_OF_NOT_GET_GOOD_DATA" to "未獲取到商品信息",
        "KEY_OF_PAY_SUCCESS" to "支付成功",
        "KEY_OF_SEND_GOOD_FAIL" to "發貨失敗",
        "KEY_OF_OPEN_AND_RETRY" to "請打開重試～",
        "KEY_OF_GOOD_LIST_NULL" to "商品列表為空",
        "KEY_OF_QUERY_GOOD_FAIL" to "商品查詢失敗",
        "KEY_OF_BUY_MORE" to "不要重複購買",
        "KEY_OF_HAD_BUY_CURRENT_GOOD" to "當前商品已購買",
        "KEY_OF_HAD_SKIP_AD" to "已為您跳過廣告",
        "KEY_OF_CLICK_EXIT" to "再按一次退出程序",
        "KEY_OF_CLICK_SURE" to "確定",
        "KEY_OF_CLICK_FEEDBACK" to "感謝反饋"
    )

    /**
     * Selected only by "ko".
     */
    private val koreanMessages = hashMapOf(
        "KEY_OF_LOGIN_FAIL" to "로그인 실패",
        "KEY_OF_GET_PLAYER_ID_FAIL" to "플레이어 ID 가져오기 실패",
        "KEY_OF_LOGIN_REFUSE" to "로그인 거부",
        "KEY_OF_NO_AD_CACHE" to "광고 캐시가 아직 없습니다. 나중에 다시 시도하십시오",
        "KEY_OF_PAY_CANCEL" to "지불 취소",
        "KEY_OF_PAY_FAIL" to "지불 실패",
        "KEY_OF_CONNECT_GOOGLE_FAIL" to "Google 서버 연결 실패",
        "KEY_OF_FAIL" to "실패",
        "KEY_OF_GET_ORDER_FAIL" to "주문 실패",
        "KEY_OF_USER_ID_NULL" to "User id가 NULL",
        "KEY_OF_ORDER_ID_NULL" to "주문 번호가 비어 있음",
        "KEY_OF_CALL_PAY_FAIL" to "지불 조정 실패",
        "KEY_OF_NOT_GET_GOOD_DATA" to "상품 정보를 가져오지 못했습니다.",
        "KEY_OF_PAY_SUCCESS" to "지급 성공",
        "KEY_OF_SEND_GOOD_FAIL" to "출하 실패",
        "KEY_OF_OPEN_AND_RETRY" to "열어서 다시 시도하십시오~",
        "KEY_OF_GOOD_LIST_NULL" to "품목 목록이 비어 있음",
        "KEY_OF_QUERY_GOOD_FAIL" to "상품 질의 실패",
        "KEY_OF_BUY_MORE" to "자주 구입하지 마십시오",
        "KEY_OF_HAD_BUY_CURRENT_GOOD" to "현재 구매",
        "KEY_OF_HAD_SKIP_AD" to "광고를 건너뛰었습니다.",
        "KEY_OF_CLICK_EXIT" to "다시 눌러 프로그램 종료",
        "KEY_OF_CLICK_SURE" to "확인",
        "KEY_OF_CLICK_FEEDBACK" to "피드백 감사"
    )

    /**
     * Reached only through the code "zh-EN"; a plain "en" misses every branch and returns
     * simplified Chinese instead.
     */
    private val englishMessages = hashMapOf(
        "KEY_OF_LOGIN_FAIL" to "Login Failed",
        "KEY_OF_GET_PLAYER_ID_FAIL" to "Failed to get player ID",
        "KEY_OF_LOGIN_REFUSE" to "Login is rejected",
        "KEY_OF_NO_AD_CACHE" to "No ad cache, please try again later",
        "KEY_OF_PAY_CANCEL" to "Payment Cancellation",
        "KEY_OF_PAY_FAIL" to "Payment failed",
        "KEY_OF_CONNECT_GOOGLE_FAIL" to "Failed to connect to Google servers",
        "KEY_OF_FAIL" to "Failed",
        "KEY_OF_GET_ORDER_FAIL" to "Failed to place an order",
        "KEY_OF_USER_ID_NULL" to "User ID is empty",
        "KEY_OF_ORDER_ID_NULL" to "Order number is empty",
        "KEY_OF_CALL_PAY_FAIL" to "Failed to set up payment",
        "KEY_OF_NOT_GET_GOOD_DATA" to "Product information not available",
        "KEY_OF_PAY_SUCCESS" to "Payment successful",
        "KEY_OF_SEND_GOOD_FAIL" to "Failed to ship",
        "KEY_OF_OPEN_AND_RETRY" to "Please try again～",
        "KEY_OF_GOOD_LIST_NULL" to "Product list is empty",
        "KEY_OF_QUERY_GOOD_FAIL" to "Product search failed",
        "KEY_OF_BUY_MORE" to "Please do not buy too often",
        "KEY_OF_HAD_BUY_CURRENT_GOOD" to "Current product has been purchased",
        "KEY_OF_HAD_SKIP_AD" to "Ad have been skipped for you",
        "KEY_OF_CLICK_EXIT" to "Press again to exit the program",
        "KEY_OF_CLICK_SURE" to "sure",
        "KEY_OF_CLICK_FEEDBACK" to "Thanks for the feedback"
    )

    /**
     * Returns the text for key from map, or an empty string when the key is absent, so callers get
     * neither null nor an exception for an unknown key. Example: lookup("KEY_OF_PAY_FAIL",
     * englishMessages) gives "Payment failed", while lookup("NO_SUCH_KEY", englishMessages) gives
     * an empty string.
     */
    private fun lookup(key: String, map: HashMap<String, String>): String {
        return if (map.containsKey(key)) {
            // The elvis operator only turns the String? type of map[key] into String; once
            // containsKey has succeeded, the tables' values are non-null, so the empty default is
            // not reached on this path.
            map[key] ?: ""
        }
        else {
            ""
        }
    }

    /**
     * Reads language at call time, so the result follows the latest setLanguage call. For example,
     * after setLanguage("ko"), getMessage("KEY_OF_CLICK_SURE") returns "확인", and after
     * setLanguage("fr") it returns the simplified Chinese "确定".
     */
    fun getMessage(id: String): String {
        // Codes are compared by exact, case-sensitive string equality, so "ZH-TW" or "zh-tw" takes
        // the else branch.
        return when (language) {
            "zh-CN" -> lookup(id, simplifiedChineseMessages)
            "zh-TW" -> lookup(id, traditionalChineseMessages)
            "jp" -> lookup(id, japaneseMessages)
            "ko" -> lookup(id, koreanMessages)
            "zh-EN" -> lookup(id, englishMessages)
            else -> lookup(id, simplifiedChineseMessages) // fallback
        }
    }

    /**
     * Accepts any string without checking it; an unlisted code is stored as given and then makes
     * getMessage use the simplified Chinese fallback.
     */
    fun setLanguage(lang: String) {
        language = lang
    }
}
