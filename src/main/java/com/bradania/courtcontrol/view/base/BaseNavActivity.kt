/*
 * Adds nothing to BaseActivity; subclasses get its analytics and keyboard helpers.
 */
package com.bradania.courtcontrol.view.base

abstract class BaseNavActivity: BaseActivity()
