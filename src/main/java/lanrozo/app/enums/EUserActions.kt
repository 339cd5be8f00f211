/*
 * Lists tracked user actions, each with a string key and a category: copy, save, analyze or
 * create. isFree decides whether an action is free by checking its key against the list of free
 * actions in the app config.
 */
package lanrozo.app.enums

import lanrozo.app.util.AppConfig

enum class EUserActions(val value: String, val type: EUserActionType) {
    COPY_PRESET("copy_preset", EUserActionType.COPY),
    COPY_HISTORY("copy_history", EUserActionType.COPY),
    COPY_SAVED("copy_saved", EUserActionType.COPY),
    COPY_CREATED("copy_created", EUserActionType.COPY),
    COPY_ANALYZE("copy_analyze", EUserActionType.COPY),
    COPY_TOP_LIST("copy_discovery", EUserActionType.COPY),
    COPY_RELATED_COLLECTION("copy_related_collection", EUserActionType.COPY),
    COPY_TAG_POOL("copy_tag_pool", EUserActionType.COPY),
    COPY_BAN_CHECK("copy_ban_check", EUserActionType.COPY),

    SAVE_CREATED("save_created", EUserActionType.SAVE),
    SAVE_HISTORY("save_history", EUserActionType.SAVE),
    SAVE_PRESET("save_preset", EUserActionType.SAVE),
    SAVE_TOP_LIST("save_discovery", EUserActionType.SAVE),
    SAVE_TAG_POOL("save_tag_pool", EUserActionType.SAVE),
    SAVE_BAN_CHECK("save_ban_check", EUserActionType.SAVE),
    SAVE_RELATED_COLLECTION("save_related_collection", EUserActionType.SAVE),
    SAVE_RELATED_SEARCH("save_related_search", EUserActionType.SAVE),

    ANALYZE_SORT("analyze_sort", EUserActionType.ANALYZE),
    ANALYZE("analyze", EUserActionType.ANALYZE),
    CREATE_HASHTAGS("create_hashtags", EUserActionType.CREATE),
    ;

    /**
     * Matches on the string value, not the enum name, so COPY_TOP_LIST is free only if the list
     * contains "copy_discovery". The config is read again on every call.
     */
    fun isFree(): Boolean = AppConfig.getConfig().getFreeActions().any { it == value }
}
