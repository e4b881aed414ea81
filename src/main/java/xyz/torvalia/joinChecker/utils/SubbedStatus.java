/*
 * Outcomes of the subscription check, each carrying the message shown for it; SUBSCRIBED carries
 * none, so getString returns null.
 */
package xyz.torvalia.joinChecker.utils;

public enum SubbedStatus {
    SUBSCRIBED(null),
    API_ERROR("APIでエラーが発生しました。"),
    NOT_SUBSCRIBED("チャンネル登録されていません。"),
    INVALID_ACCESS_TOKEN("アクセストークンの有効期限が切れています。もう一度申請しなおしてください。"),
    NOT_REGISTERED("まだ一度も参加申請されていません。");

    private final String message;

    SubbedStatus(String message) {
        this.message = message;
    }

    public String getString() {
        return message;
    }
}
