package app.ai.network

import app.typeref.TypeToken
import com.jalsario.video.feature.ai.bean.ElmeToOrderBean

/**
 * Lets submitElmeToOrder parse the response into a single nullable order.
 */
object SubmitOrderType : TypeToken<ElmeToOrderBean?>()
