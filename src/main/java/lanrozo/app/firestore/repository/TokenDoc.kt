package lanrozo.app.firestore.repository

import lanrozo.app.firestore.BaseDocument

/**
 * The messaging token of one device.
 */
class TokenDoc(val token: String) : BaseDocument()
