// Stand-in for Cicerone 5's navigation commands (see stubs/ru/terrakok/cicerone/Cicerone.kt).
package ru.terrakok.cicerone.commands

import ru.terrakok.cicerone.Screen

interface Command

class Forward(val screen: Screen) : Command

class Replace(val screen: Screen) : Command

class Back : Command

class BackTo(val screen: Screen?) : Command
