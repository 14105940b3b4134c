package com.beltato;

/**
* Device serial Enum
*/
enum Serial
{
   /**
    * Device series; PowerSupply holds one through setSerial.
    */
   HCS, SDP, SSP8080, SSP8XXX;
}
