/*
 * Shows the about screen, turns any web addresses in its three labels into clickable links, and
 * closes when the close button is tapped.
 */
package com.telvoto.puvisor;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActivityAcercaDe extends Activity implements View.OnClickListener 
{
	TextView lblTelvoto, lblSifec, lblConstrubase;
	Button btnCerrar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acercade);
		
		btnCerrar = (Button) findViewById(R.id.btnAcercaDeCerrar);
		btnCerrar.setOnClickListener(this);
		
		lblTelvoto = (TextView) findViewById(R.id.lblTelvoto);
		lblSifec = (TextView) findViewById(R.id.lblSifec);
		lblConstrubase = (TextView) findViewById(R.id.lblConstrubase);
		
		// Linkify scans the text the layout already set, so it has to run after setContentView.
		Linkify.addLinks(lblTelvoto, Linkify.WEB_URLS);
		Linkify.addLinks(lblConstrubase, Linkify.WEB_URLS);		
		Linkify.addLinks(lblSifec, Linkify.WEB_URLS);				
		
	}

	
	/**
	 * Registered only on btnCerrar, so every click that reaches here closes the screen.
	 */
	@Override
	public void onClick(View view) 
	{
		finish();
	}
}
