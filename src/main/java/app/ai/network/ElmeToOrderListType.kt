/*
 * Type descriptor for parsing the order-list response as a nullable ElmeToOrderBean list.
 */
package app.ai.network

import app.typeref.TypeToken
import com.jalsario.video.feature.ai.bean.ElmeToOrderBean

object ElmeToOrderListType : TypeToken<List<ElmeToOrderBean>?>()
