package lanrozo.app.enums

/** The app theme: DEFAULT follows the system. */
enum class DarkLightModes {
  DEFAULT,
  LIGHT,
  DARK,
}
