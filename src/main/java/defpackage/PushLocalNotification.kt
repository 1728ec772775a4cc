/*
 * Holds a notification's id, title and text, and round-trips them through a JSON object with the
 * same three keys.
 */
package defpackage

import org.json.JSONObject

data class PushLocalNotification(val id: Int, val title: String, val text: String) {
    fun toJson(): JSONObject = JSONObject().put("id", id).put("title", title).put("text", text)

    companion object {
        fun fromJson(json: JSONObject) =
            PushLocalNotification(json.getInt("id"), json.getString("title"), json.getString("text"))
    }
}
