/*
 * Type descriptor for parsing the order-detail response as a nullable ElmeToOrderBean.
 */
package app.ai.network

import app.typeref.TypeToken
import com.jalsario.video.feature.ai.bean.ElmeToOrderBean

object ElmeToOrderType : TypeToken<ElmeToOrderBean?>()
