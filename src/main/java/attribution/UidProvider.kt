package attribution

import android.content.Context

/** Gives the attribution service's id for this install. */
interface UidProvider {
    fun getUid(context: Context): String
}
