package com.velmebex.enterpriseuser.warehouse

/**
 * Edits a warehouse: the form comes filled from the "address_data" argument and saving keeps the
 * warehouse's number, so the server changes that warehouse.
 */
class UpdateWarehouseFragment : WarehouseFragment()
