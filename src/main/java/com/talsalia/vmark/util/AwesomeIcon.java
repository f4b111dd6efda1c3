package com.talsalia.vmark.util;

/**
 * Icons of the Font Awesome 4.7 font (fontAwesome in AwesomeIcons.kt), each with the code
 * point that font-awesome.css gives the icon of that name.
 */
public enum AwesomeIcon {
	ArrowLeft('\uf060'), // fa-arrow-left
	Camera('\uf030'), // fa-camera
	RetroCamera('\uf083'), // fa-camera-retro
	VideoCamera('\uf03d'), // fa-video-camera
	Film('\uf008'), // fa-film
	Photo('\uf03e'), // fa-photo
	Printer('\uf02f'), // fa-print
	Cake('\uf1fd'), // fa-birthday-cake
	Coffee('\uf0f4'), // fa-coffee
	Glass('\uf000'), // fa-glass
	Cutlery('\uf0f5'), // fa-cutlery
	Signal('\uf012'), // fa-signal
	AreaChart('\uf1fe'), // fa-area-chart
	PieChart('\uf200'), // fa-pie-chart
	Bank('\uf19c'), // fa-bank
	Legal('\uf0e3'), // fa-legal
	Mortarboard('\uf19d'), // fa-mortar-board
	Home('\uf015'), // fa-home
	Hotel('\uf236'), // fa-hotel
	Headphones('\uf025'), // fa-headphones
	Music('\uf001'), // fa-music
	Car('\uf1b9'), // fa-car
	Bus('\uf207'), // fa-bus
	Bicycle('\uf206'), // fa-bicycle
	Motorcycle('\uf21c'), // fa-motorcycle
	Truck('\uf0d1'), // fa-truck
	Plane('\uf072'), // fa-plane
	Road('\uf018'), // fa-road
	Rocket('\uf135'), // fa-rocket
	Subway('\uf239'), // fa-subway
	Train('\uf238'), // fa-train
	Heart('\uf004'), // fa-heart
	Star('\uf005'), // fa-star
	Clock('\uf017'), // fa-clock-o
	User('\uf007'), // fa-user
	Magic('\uf0d0'), // fa-magic
	Warning('\uf071'), // fa-warning
	Tag('\uf02b'), // fa-tag
	Tags('\uf02c'), // fa-tags
	Book('\uf02d'), // fa-book
	Bookmark('\uf02e'), // fa-bookmark
	Pencil('\uf040'), // fa-pencil
	MapMarker('\uf041'), // fa-map-marker
	Tint('\uf043'), // fa-tint
	Ban('\uf05e'), // fa-ban
	Bath('\uf2cd'), // fa-bath
	Snowflake('\uf2dc'), // fa-snowflake-o
	Anchor('\uf13d'), // fa-anchor
	Bell('\uf0f3'), // fa-bell
	Lightbulb('\uf0eb'), // fa-lightbulb-o
	Paperplane('\uf1d8'), // fa-paper-plane
	Money('\uf0d6'), // fa-money
	Magnet('\uf076'), // fa-magnet
	Recycle('\uf1b8'), // fa-recycle
	SoccerBall('\uf1e3'), // fa-soccer-ball-o
	Thumb('\uf164'), // fa-thumbs-up
	Support('\uf1cd'), // fa-support
	PaintBrush('\uf1fc'), // fa-paint-brush
	Bolt('\uf0e7'), // fa-bolt
	Bomb('\uf1e2'), // fa-bomb
	Asterisk('\uf069'); // fa-asterisk

	private final String value;

	AwesomeIcon(char code) {
		this.value = String.valueOf(code);
	}

	/**
	 * The icon's glyph: one character of the Font Awesome font.
	 */
	public String getValue() {
		return value;
	}
}
