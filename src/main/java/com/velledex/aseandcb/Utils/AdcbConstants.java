package com.velledex.aseandcb.Utils;

/**
 * Price points per carrier, as the amounts a host passes in: Malaysian prices in sen
 * (300 is RM 3), Thai prices in baht.
 */
public interface AdcbConstants {
	String[] DigiPricePoints = { "50", "100", "200", "300", "400", "500", "600", "700", "800", "900",
			"1000", "2000", "3000", "4000", "5000", "10000" };
	String[] MaxisPricePoints = DigiPricePoints;
	String[] UmobilePricePoints = DigiPricePoints;
	String[] TuneTalkPricePoints = { "10", "20", "30", "40", "50", "60", "70", "80", "90", "100",
			"150", "200", "250", "300", "350", "400", "450", "500", "550", "600", "650", "700", "750",
			"800", "850", "900", "950", "1000", "1500", "2000", "3000", "4000", "5000" };
	String[] AISPricePoints = { "10", "20", "30", "50", "100", "150", "200", "300", "500" };
}
