package com.lantefen.iotoksnapp.autobahn;

/**
 * Empty placeholder class.
 */
abstract class Doxygen {
}
