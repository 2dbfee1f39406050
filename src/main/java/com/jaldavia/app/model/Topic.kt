/*
 * Plain holder of a topic's id, name, status, Strategy and service id.
 */
package com.jaldavia.app.model

class Topic(
    val id: String,
    val name: String,
    val status: Int,
    val Strategy: Int,
    val serviceId: String
)
