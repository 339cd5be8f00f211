package lanrozo.app.activities.taganalyze

/**
 * Column the analyze list is sorted by; DEFAULT is the input order.
 */
enum class EAnalyzeSortType {
  DEFAULT,
  LETTER,
  COMMENT,
  LIKE,
  POST
}
