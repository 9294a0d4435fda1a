// Stands in for the Gotye IM SDK's com.gotye.api.GotyeMessageType (IM service not available; plain in-process stand-in).
package com.gotye.api;

public enum GotyeMessageType {
	GotyeMessageTypeText, GotyeMessageTypeImage, GotyeMessageTypeAudio
}
