package lanrozo.app.appdata.room.tables

/**
 * The creation time of a log row, as CacheDao.getTimestamp reads it.
 */
data class LogTimestamp(val timestampMs: Long)
