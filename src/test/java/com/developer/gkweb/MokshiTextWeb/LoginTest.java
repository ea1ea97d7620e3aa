package com.developer.gkweb.MokshiTextWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void launchIntentOpensLoginWithItsFieldsAndVersion() {
		Login login = launch();
		assertNotNull(login.findViewById(R.id.edtUserName));
		assertNotNull(login.findViewById(R.id.edtPassword));
		assertEquals("Powered by SMS Portal version : 1.0 [1]", text(login, R.id.textView1));
	}

	@Test
	public void goodCredentialsOpenDashBoardWithBothBalances() {
		DashBoard dash = signIn("demo", "demo123");
		assertEquals("Promo Bal:100", text(dash, R.id.txtPromoBal));
		assertEquals("Trans Bal :50", text(dash, R.id.txtTransBal));
	}
}
