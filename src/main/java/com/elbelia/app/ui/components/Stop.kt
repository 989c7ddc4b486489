/*
 * Immutable value holding one stop's identifiers, address details, map coordinates, status and an
 * optional attention note.
 */
package com.elbelia.app.ui.components

/**
 * Only id and address are required; coordinates default to 0.0 and status to "pending", and
 * data-class equality compares every field.
 */
data class Stop(
    val id: String,        
    val stop_id: String = "",
    val optimized_order: Int? = null,
    val address: String,       
    val complement: String = "",   
    val neighborhood: String = "-",
    val zipcode: String = "",    
    val sequence: String = "",       
    val status: String = "pending",  
    val is_commerce: Boolean = false, 
    val latitude: Double = 0.0,      
    val longitude: Double = 0.0,
    val hasAttention: Boolean = false,
    val attentionText: String? = null
)
