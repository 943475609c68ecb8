package com.bradania.courtcontrol.di

import org.koin.dsl.module

/**
 * Navigation is served by MainActivity through MainActivityNavigator, so this module declares
 * nothing for Koin yet.
 */
val navigationModule = module { }
