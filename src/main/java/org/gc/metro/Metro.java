/*
 * Data holder for one metro point of interest, filled either field by field by CustomDataRetriver
 * or from a service reply through loadFromJsonObject. Every field, coordinates and distance
 * included, is kept as a string; Main parses lat, lng and distanza with Float.parseFloat when it
 * needs numbers.
 */
package org.gc.metro;

import android.util.Log;

import org.gc.near.util.Poi;
import org.json.JSONException;
import org.json.JSONObject;

public class Metro implements Poi {

	private static final String TAG = Metro.class.getName();
	
	/**
	 * Public so screens such as Main and ItemsAdapter read and write them directly as well as
	 * through the accessors.
	 */
	public String lat;
	public String lng;
	public String indirizzo;
	public String descrizione;
	public String distanza;
	public String citta;
	public String categoria;
	public String id;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getIndirizzo() {
		return indirizzo;
	}

	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDistanza(String distanza) {
		this.distanza = distanza;
	}

	public String getDistanza() {
		return distanza;
	}

	public String getCitta() {
		return citta;
	}

	public void setCitta(String citta) {
		this.citta = citta;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * True only when both descrizione and distanza are non-null and non-empty.
	 */
	public boolean verify() {
		return this.descrizione != null && !this.descrizione.equals("")
				&& this.distanza != null && !this.distanza.equals("");
	}

	@Override
	public boolean loadFromJsonObject(JSONObject root) {
		boolean toReturn = false;
		try {
			JSONObject firstElement = root.getJSONArray("results")
					.getJSONObject(0);
			this.setDescrizione(firstElement.getString("descrizione"));
			this.setDistanza(firstElement.getString("distanza"));
			this.setLat(firstElement.getString("lat"));
			this.setLng(firstElement.getString("lng"));
			// optional properties
			try {
				this.setCategoria(firstElement.getString("categoria"));
			} catch (Exception e) {
				Log.d(TAG, "loadFromJsonObject [" +  e.getMessage() +    "]");
			}
			try {
				this.setDistanza(firstElement.getString("distanza"));
			} catch (Exception e) {
				Log.d(TAG, "loadFromJsonObject [" +  e.getMessage() +    "]");
			}
			try {
				 this.setId(firstElement.getString("ID"));
			} catch (Exception e) {
				Log.d(TAG, "loadFromJsonObject [" +  e.getMessage() +    "]");
			}
			
			// Reached only once every required field was read.
			toReturn = true;
		} catch (JSONException e) {
			Log.e(TAG, "loadFromJsonObject [" + e + "]");
		}
		return toReturn;
	}

}
