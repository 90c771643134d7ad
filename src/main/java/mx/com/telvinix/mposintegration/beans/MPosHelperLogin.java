/*
 * Decrypts a login response with RC4, using a key held in an Android string resource, and reads
 * company, branch, contactless limit, a list of reward bins and a set of feature flags from its
 * XML tags. All parsing happens once, in the constructor. After that, only the password can be
 * changed. Each flag defaults to false and becomes true only when its tag holds the exact expected
 * text. The text form masks the password.
 */
package mx.com.telvinix.mposintegration.beans;

import android.content.Context;

import crypto.Rc4Cipher;

import app.util.MposHelper;

import java.util.ArrayList;
import java.util.Arrays;

import mx.com.telvinix.mposintegration.R;
import mx.com.telvinix.mposintegration.xml.XML;

public class MPosHelperLogin implements XML
{

	private String user;
	
	private String password;
	
	private String company;
	
	private String branch;
	
	private String country;
	
	private boolean isCheckin;
	
	private boolean isCheckout;
	
	private boolean isRestaurant;
	
	private boolean isRetail;
	
	private boolean isCancelable;
	
	private boolean isReprintable;
	
	private boolean isTae;
	
	private boolean isSMS;
	
	private boolean isEbill;
	
	private boolean isRewards;
	
	private boolean isMoto;
	
	private boolean isVIP;
	
	private boolean isPaymentLink;
	
	private boolean isReverseable;
	
	private boolean isAgency;
	
	private String contactlessAmount;
	
	private ArrayList<String> binRewards;
	
	private boolean isCodi;
	
	/**
	 * dataLogin must be the encrypted payload, and the context supplies the decryption key. Each
	 * check calls equals on the extracted value, so this relies on extractXmlValue returning a
	 * non-null string.
	 */
	public MPosHelperLogin( String dataLogin ,String user , String password, Context context)
	{
		MposHelper utilities = new MposHelper();
		dataLogin = new Rc4Cipher().decrypt(dataLogin, context.getString(R.string.l));
		this.user = user;
		this.password = password;
		this.company = utilities.extractXmlValue("company", dataLogin);
		this.branch = utilities.extractXmlValue("branch", dataLogin);
		// Country is fixed to "MEX" and is not read from the response.
		this.country = "MEX";
		this.contactlessAmount = utilities.extractXmlValue("contactless_limit_amount", dataLogin);
		// The tags from checkIn through e_bill are compared with the literal "true". The
		// comparison is case-sensitive, so a value such as "True" leaves the flag false.
		if(utilities.extractXmlValue("checkIn", dataLogin).equals("true") )
		{
			this.isCheckin = true;
		}
		
		if(utilities.extractXmlValue("checkOut", dataLogin).equals("true") )
		{
			this.isCheckout = true;
		}
		
		if(utilities.extractXmlValue("ventaConsumo", dataLogin).equals("true") )
		{
			this.isRestaurant = true;
		}
		
		if(utilities.extractXmlValue("ventaBanda", dataLogin).equals("true") )
		{
			this.isRetail = true;
		}
		
		if(utilities.extractXmlValue("cancela", dataLogin).equals("true") )
		{
			this.isCancelable = true;
		}
		
		if(utilities.extractXmlValue("reimprime", dataLogin).equals("true") )
		{
			this.isReprintable = true;
		}
		
		if(utilities.extractXmlValue("tae", dataLogin).equals("true") )
		{
			this.isTae = true;
		}
		
		if(utilities.extractXmlValue("sms", dataLogin).equals("true") )
		{
			this.isSMS = true;
		}
		
		if(utilities.extractXmlValue("e_bill", dataLogin).equals("true") )
		{
			this.isEbill = true;
		}
		
		// From here on, the tags are compared with "1" rather than "true".
		if(utilities.extractXmlValue("st_recompensas_sant", dataLogin).equals("1") )
		{
			this.isRewards = true;
		}
		
		if(utilities.extractXmlValue("ventaMoto", dataLogin).equals("1") )
		{
			this.isMoto = true;
		}
		
		if(utilities.extractXmlValue("vip", dataLogin).equals("1") )
		{
			this.isVIP = true;
		}
		
		if(utilities.extractXmlValue("st_paymentlink", dataLogin).equals("1") )
		{
			this.isPaymentLink = true;
		}
		
		if(utilities.extractXmlValue("st_reverse", dataLogin).equals("1") )
		{
			this.isReverseable = true;
		}
		
		String profile = utilities.extractXmlValue("profile", dataLogin);
		
		// The profile must equal "agencia" exactly to mark the agency flag.
		if( profile.equals("agencia") )
		{
			this.isAgency = true;		
		}
		
		// Bins are parsed only when the rewards tag is "1". Otherwise binRewards stays null, so
		// callers of getBinRewards must handle null.
		if(utilities.extractXmlValue("st_recompensas_sant", dataLogin).equals("1") )
		{
			// Removes each "C," and "D," prefix, then any remaining C or D characters, before
			// splitting. For example, "C,123456|D,654321" becomes "123456|654321" and then the
			// list [123456, 654321].
			this.binRewards = getBinsRewards(utilities.extractXmlValue("bin_rewards", dataLogin).replaceAll("C,","").
					   replaceAll("D,","").replace("C","").replace("D",""));
		}
		
		if(utilities.extractXmlValue("st_codi", dataLogin).equals("1") )
		{
			this.isCodi = true;
		}
		
	}
	
	/**
	 * The pipe is escaped because split takes a regex. Trailing empty pieces are dropped, so
	 * "1|2|" yields two entries, while an empty string yields one empty entry.
	 */
	private ArrayList<String> getBinsRewards( String binRewards )
	{
		ArrayList<String> binRewardsList = new ArrayList<>	( Arrays.asList(binRewards.split("\\|")));
		
		return binRewardsList;
	}

	public ArrayList<String> getBinRewards()
	{
		return binRewards;
	}

	public String getBranch()
	{
		return branch;
	}

	public String getCompany()
	{
		return company;
	}

	public String getContactlessAmount()
	{
		return contactlessAmount;
	}

	public String getCountry()
	{
		return country;
	}

	public String getPassword()
	{
		return password;
	}

	public String getUser()
	{
		return user;
	}

	public boolean isAgency()
	{
		return isAgency;
	}

	public boolean isCancelable()
	{
		return isCancelable;
	}

	public boolean isCheckin()
	{
		return isCheckin;
	}

	public boolean isCheckout()
	{
		return isCheckout;
	}

	public boolean isCodi()
	{
		return isCodi;
	}

	public boolean isEbill()
	{
		return isEbill;
	}

	public boolean isMoto()
	{
		return isMoto;
	}

	public boolean isPaymentLink()
	{
		return isPaymentLink;
	}

	public boolean isReprintable()
	{
		return isReprintable;
	}

	public boolean isRestaurant()
	{
		return isRestaurant;
	}

	public boolean isRetail()
	{
		return isRetail;
	}

	public boolean isReverseable()
	{
		return isReverseable;
	}

	public boolean isRewards()
	{
		return isRewards;
	}

	public boolean isSMS()
	{
		return isSMS;
	}

	public boolean isTae()
	{
		return isTae;
	}

	public boolean isVIP()
	{
		return isVIP;
	}

	/**
	 * The password is the only value that can change after construction.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * The password is printed as asterisks so it never appears in logs.
	 */
	@Override
	public String toString()
	{
		return "MPosHelperLogin{" +
				"user='" + user + '\'' +
				", password='****'" +
				", company='" + company + '\'' +
				", branch='" + branch + '\'' +
				", country='" + country + '\'' +
				", isCheckin=" + isCheckin +
				", isCheckout=" + isCheckout +
				", isRestaurant=" + isRestaurant +
				", isRetail=" + isRetail +
				", isCancelable=" + isCancelable +
				", isReprintable=" + isReprintable +
				", isTae=" + isTae +
				", isSMS=" + isSMS +
				", isEbill=" + isEbill +
				", isRewards=" + isRewards +
				", isMoto=" + isMoto +
				", isVIP=" + isVIP +
				", isPaymentLink=" + isPaymentLink +
				", isReverseable=" + isReverseable +
				", isAgency=" + isAgency +
				", contactlessAmount='" + contactlessAmount + '\'' +
				", binRewards=" + binRewards +
				", isCodi=" + isCodi +
				'}';
	}
}
